#!/usr/bin/env bash
# The start: installs what is missing (as build.sh), builds, then starts the app under Robolectric
# (start/ru/cyridex/hike_walkie_talkie/StartApp.kt): prints the screenshot's path and the texts on screen.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
exec mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
