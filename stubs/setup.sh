#!/usr/bin/env bash
# Host setup for the RSession service and its stand-ins (run as root; safe to run again):
# Debian packages, the local user that R sessions run as, a test CA with host and user
# certificates, the grid-mapfile, and the hosts and java.security files the JVMs need here.
set -euo pipefail
PKGS="r-base-core r-cran-r.utils r-cran-r.devices ghostscript sudo openssl xvfb xauth"
dpkg -s $PKGS >/dev/null 2>&1 || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $PKGS; }

LOCAL_USER=gridr
id "$LOCAL_USER" >/dev/null 2>&1 || useradd -m -s /bin/bash "$LOCAL_USER"
# png2 moved from R.utils to R.devices; the client opens a png2 device before it sets options(error=)
echo 'suppressMessages(library(R.devices))' > /home/$LOCAL_USER/.Rprofile
chown $LOCAL_USER: /home/$LOCAL_USER/.Rprofile

G=/etc/grid-security
mkdir -p $G/certificates $G/myproxy
cd $G
# cert NAME SUBJECT: a key and a certificate signed by the test CA
cert() {
  [ -f "$1cert.pem" ] && return
  openssl req -new -newkey rsa:2048 -nodes -keyout "$1key.tmp" -subj "$2" -out "$1.csr" 2>/dev/null
  printf 'basicConstraints=CA:FALSE\nkeyUsage=digitalSignature,keyEncipherment,dataEncipherment\n' > ext.cnf
  openssl x509 -req -in "$1.csr" -CA ca.pem -CAkey cakey.pem -CAcreateserial -days 3650 \
    -extfile ext.cnf -out "$1cert.pem" 2>/dev/null
  openssl rsa -traditional -in "$1key.tmp" -out "$1key.pem" 2>/dev/null
  chmod 600 "$1key.pem"; rm -f "$1key.tmp" "$1.csr" ext.cnf
}
if [ ! -f ca.pem ]; then
  openssl req -x509 -new -newkey rsa:2048 -nodes -keyout cakey.pem -subj "/C=EU/O=EXAMPLE/CN=Test CA" \
    -days 3650 -out ca.pem 2>/dev/null
fi
HASH=$(openssl x509 -in ca.pem -noout -subject_hash_old)
cp ca.pem certificates/$HASH.0
cat > certificates/$HASH.signing_policy <<'POLICY'
access_id_CA X509 '/C=EU/O=EXAMPLE/CN=Test CA'
pos_rights globus CA:sign
cond_subjects globus '"/C=EU/O=EXAMPLE/*" "/C=PL/O=GRID/O=EXAMPLE/*"'
POLICY
cert host "/C=EU/O=EXAMPLE/OU=EXAMPLE/CN=rsession.example"
cert myproxy/host "/C=PL/O=GRID/O=EXAMPLE/CN=host\/myproxy.example"
cert myproxy/user "/C=EU/O=EXAMPLE/CN=Test User"
echo "\"/C=EU/O=EXAMPLE/CN=Test User\" $LOCAL_USER" > grid-mapfile

# each host name on its own loopback address, for jglobus' reverse host check
printf '127.0.0.2 rsession.example\n127.0.0.3 myproxy.example\n' > hosts
# jglobus 2.1.0 speaks TLSv1 only: Java's TLS limits less TLSv1 and TLSv1.1
JAVA_SECURITY=$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")/conf/security/java.security
sed -n '/^jdk.tls.disabledAlgorithms=/,/[^\\]$/p' "$JAVA_SECURITY" | sed -e ':a;/\\$/{N;s/\\\n//;ba}' \
  -e 's/ TLSv1, / /; s/ TLSv1\.1, / /' > java.security
