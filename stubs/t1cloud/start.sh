#!/bin/bash
# Starts the stand-in T1 cloud backend (not the real service): MariaDB on 127.0.0.1 with the app's
# tables (schema.sql), then, unless --db-only, src/t1cloud/T1CloudServer.java in the foreground
# (http for net.t1y.t1cloud, https with a self-signed localhost certificate for net.t1y.cloud).
# Usage (as root): stubs/t1cloud/start.sh [--db-only] [KEY [SECRET]]   defaults 10001 / ymcboxt1cloudkey
# Env: T1_KEY, T1_SECRET, T1_DB_PORT (3306), T1_DATADIR (/tmp/t1cloud-mariadb), T1_DB_USER and
#      T1_DB_PASSWORD (t1cloud), T1_HTTP_PORT (8080), T1_HTTPS_PORT (8443), T1_KEYSTORE.
set -e
here=$(cd "$(dirname "$0")" && pwd)
db_only=
if [ "$1" = --db-only ]; then db_only=1; shift; fi
export T1_KEY=${1:-${T1_KEY:-10001}} T1_SECRET=${2:-${T1_SECRET:-ymcboxt1cloudkey}}
export T1_DB_USER=${T1_DB_USER:-t1cloud} T1_DB_PASSWORD=${T1_DB_PASSWORD:-t1cloud}
port=${T1_DB_PORT:-3306}
export T1_JDBC_URL=${T1_JDBC_URL:-jdbc:mariadb://127.0.0.1:$port/t1cloud}
datadir=${T1_DATADIR:-/tmp/t1cloud-mariadb}
sock=$datadir/mysqld.sock

if ! command -v mariadbd >/dev/null; then
  apt-get install -y mariadb-server || { apt-get update && apt-get install -y mariadb-server; }
fi
if ! mariadb-admin --socket="$sock" -uroot ping >/dev/null 2>&1; then
  if [ ! -d "$datadir/mysql" ]; then
    mariadb-install-db --user=root --datadir="$datadir" >"$datadir.install.log" 2>&1
  fi
  setsid mariadbd --user=root --datadir="$datadir" --socket="$sock" --port="$port" --bind-address=127.0.0.1 \
    --pid-file="$datadir/mysqld.pid" --log-error="$datadir/error.log" </dev/null >/dev/null 2>&1 &
  for _ in $(seq 60); do mariadb-admin --socket="$sock" -uroot ping >/dev/null 2>&1 && break; sleep 0.5; done
fi
mariadb --socket="$sock" -uroot <<SQL
CREATE DATABASE IF NOT EXISTS t1cloud DEFAULT CHARSET utf8mb4;
CREATE USER IF NOT EXISTS '$T1_DB_USER'@'127.0.0.1' IDENTIFIED BY '$T1_DB_PASSWORD';
CREATE USER IF NOT EXISTS '$T1_DB_USER'@'localhost' IDENTIFIED BY '$T1_DB_PASSWORD';
GRANT ALL ON t1cloud.* TO '$T1_DB_USER'@'127.0.0.1', '$T1_DB_USER'@'localhost';
SQL
mariadb --socket="$sock" -uroot t1cloud <"$here/schema.sql"
echo "t1cloud: MariaDB on 127.0.0.1:$port, database t1cloud, user $T1_DB_USER"
[ -n "$db_only" ] && exit 0

lib=/tmp/t1cloud-lib
mkdir -p "$lib"
for artifact in org.mariadb.jdbc:mariadb-java-client:3.5.1 com.google.code.gson:gson:2.10.1; do
  (cd "$lib" && mvn -q -B dependency:copy -Dartifact="$artifact" -DoutputDirectory="$lib")
done
javac -d "$lib/classes" -cp "$lib/*" "$here/src/t1cloud/T1CloudServer.java"
exec java -cp "$lib/classes:$lib/*" t1cloud.T1CloudServer
