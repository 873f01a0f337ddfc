#!/usr/bin/env bash
# Has MariaDB running on 127.0.0.1:3306 with database j9, its user j9 (password j9) and the
# tables of db/schema.sql. Installs mariadb-server when it is missing. Run as root; safe to rerun.
set -e
cd "$(dirname "$0")"
dpkg -s mariadb-server >/dev/null 2>&1 ||
  { apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server; }
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS j9 CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'j9'@'localhost' IDENTIFIED BY 'j9';
CREATE USER IF NOT EXISTS 'j9'@'127.0.0.1' IDENTIFIED BY 'j9';
GRANT ALL ON j9.* TO 'j9'@'localhost', 'j9'@'127.0.0.1';
SQL
mariadb j9 < schema.sql
