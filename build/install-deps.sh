#!/bin/sh
# Installs the system tools the build needs (Debian bookworm): Debian's aapt, the API 29
# framework-res.apk it links against, and unzip. Idempotent.
set -e
need=""
command -v aapt >/dev/null 2>&1 || need="$need aapt"
command -v unzip >/dev/null 2>&1 || need="$need unzip"
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
if [ -n "$need" ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q --no-install-recommends $need
fi
aapt version
ls -l /usr/share/android-framework-res/framework-res.apk
