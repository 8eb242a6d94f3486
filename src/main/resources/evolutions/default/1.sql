# --- !Ups
CREATE TABLE cms_categories (id SERIAL PRIMARY KEY, title VARCHAR NOT NULL, comment VARCHAR);
CREATE TABLE cms (id SERIAL PRIMARY KEY, id_category INT NOT NULL, title VARCHAR NOT NULL, subtitle VARCHAR,
  author VARCHAR, comment TEXT, level_content INT, date_debut TIMESTAMP, date_fin TIMESTAMP);
CREATE TABLE cms_documents (id SERIAL PRIMARY KEY, id_cms INT NOT NULL REFERENCES cms (id) ON DELETE CASCADE,
  name VARCHAR NOT NULL, path VARCHAR NOT NULL, login VARCHAR, date_maj TIMESTAMP);
CREATE TABLE parameters (parameter VARCHAR PRIMARY KEY, value VARCHAR);

# --- !Downs
DROP TABLE parameters;
DROP TABLE cms_documents;
DROP TABLE cms;
DROP TABLE cms_categories;
