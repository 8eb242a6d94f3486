/*
 * Builds the WordPress REST endpoints from WORDPRESS_URL and reads the login from the environment,
 * with unset variables giving empty strings; urlPost ends in a slash so a post id can be appended.
 */
package constants

object WordpressConstants {
  val url: String = sys.env.getOrElse("WORDPRESS_URL", "")
  val urlToken: String = url + "/wp-json/jwt-auth/v1/token"
  val urlPosts: String = url + "/wp-json/wp/v2/posts"
  val urlPost: String = urlPosts + "/"
  val urlCategories: String = url + "/wp-json/wp/v2/categories"
  val username: String = sys.env.getOrElse("WORDPRESS_USERNAME", "")
  val password: String = sys.env.getOrElse("WORDPRESS_PASSWORD", "")
}
