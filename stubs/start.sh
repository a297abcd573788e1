#!/usr/bin/env bash
# Installs (once) and starts on this machine what the local profile points at: MariaDB (database
# ishow, root/123456) and Redis from Debian's packages, then the stubs launcher (Kafka, MongoDB,
# RocketMQ, Nacos stand-in) in the background. Needs the stubs jar: mvn -B install -DskipTests
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v mysqld_safe >/dev/null || ! command -v redis-server >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server redis-server >/dev/null
fi
if ! mysqladmin ping --silent >/dev/null 2>&1 && ! mysqladmin -uroot -p123456 ping --silent >/dev/null 2>&1; then
  (mysqld_safe >/tmp/mariadb.log 2>&1 &)
  for i in $(seq 60); do mysqladmin ping --silent 2>/dev/null && break; sleep 1; done
fi
mysql -uroot -e "CREATE DATABASE IF NOT EXISTS ishow; ALTER USER root@localhost IDENTIFIED VIA mysql_native_password USING PASSWORD('123456') OR unix_socket;" 2>/dev/null || true
redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --bind 127.0.0.1 >/dev/null
if ! (echo > /dev/tcp/127.0.0.1/8848) 2>/dev/null; then
  nohup java --add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/sun.nio.ch=ALL-UNNAMED \
    --add-opens java.base/java.lang=ALL-UNNAMED -jar target/starter-stubs-1.0.0.jar >/tmp/stubs.log 2>&1 &
  for i in $(seq 120); do grep -q "STUBS READY" /tmp/stubs.log 2>/dev/null && break; sleep 1; done
fi
grep -q "STUBS READY" /tmp/stubs.log && echo "services ready"
