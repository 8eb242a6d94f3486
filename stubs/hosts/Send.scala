// Stand-in for the calling services: sends one JSON message to a routing key and prints the reply.
// Usage: hosts.Send <routing key> '<json>'
package hosts

import fr.aquasys.rabbitmq.util.RabbitMQUtil

object Send {
  def main(args: Array[String]): Unit = {
    println(new RabbitMQUtil().call(args(0), if (args.length > 1) args(1) else "{}"))
    sys.exit(0)
  }
}
