-- ConfigDB schema: the tables and columns that ConfigDbReadOnlyImpl reads.
-- Load into an empty database: mariadb configdb < src/main/resources/configdb.sql

CREATE TABLE hosts (
	hostname      VARCHAR(255) NOT NULL PRIMARY KEY,
	phase         VARCHAR(64)  NOT NULL,  -- e.g. phase3-buy-in, read as Phase.PHASE3_BUY_IN
	description   VARCHAR(255),
	modified_by   VARCHAR(64),
	last_modified DATETIME NULL,
	installed     DATETIME NULL,
	updated       DATETIME NULL,
	serialnumber  VARCHAR(64),
	location      VARCHAR(64),
	hardware      VARCHAR(64),            -- virtual, singularity, vmh or a physical model
	ansible_group VARCHAR(255)            -- comma-separated group names
);

CREATE TABLE interfaces (
	hostname  VARCHAR(255) NOT NULL,
	interface VARCHAR(64)  NOT NULL,
	ipv4      VARCHAR(15),
	ipv6      VARCHAR(39),
	mac       VARCHAR(17)
);

CREATE TABLE retired (
	hostname VARCHAR(255) NOT NULL,
	ipv4     VARCHAR(15)
);
