-- Tables of the gateway event log (LogMain, LogEvent, LogEventDb), for MariaDB/MySQL.
-- db/start.sh loads it into database j9; each statement may run again.

CREATE TABLE IF NOT EXISTS log_main (
  logpk        VARCHAR(40)  NOT NULL,
  action_id    VARCHAR(255),
  start_time   VARCHAR(19),
  ip           VARCHAR(64),
  success      INT          NOT NULL,
  use_time     INT          NOT NULL,
  log          LONGTEXT,
  param_data   LONGTEXT,
  return_data  LONGTEXT,
  request_path VARCHAR(255),
  PRIMARY KEY (logpk)
);

CREATE TABLE IF NOT EXISTS log_event (
  logpk    VARCHAR(40) NOT NULL,
  event    VARCHAR(19) NOT NULL,
  use_time INT         NOT NULL,
  startmm  BIGINT      NOT NULL,
  endmm    BIGINT      NOT NULL,
  PRIMARY KEY (logpk, event)
);

CREATE TABLE IF NOT EXISTS log_event_db (
  logpk    VARCHAR(40) NOT NULL,
  db_order INT         NOT NULL,
  dbsql    TEXT        NOT NULL,
  use_time INT         NOT NULL,
  record   INT         NOT NULL,
  PRIMARY KEY (logpk, db_order)
);
