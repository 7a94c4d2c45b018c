#!/usr/bin/env bash
# The start command: runs the app from its launcher under Robolectric and plays the steps.
#   bash run.sh [STEP...]      PHOTOS=DIR (or -Dphotos=DIR) puts DIR's pictures on the SD card
# Steps: key:NAME click:ID item:ID:N select:ID:N focus:ID text:ID:VALUE camera:FILE broadcast:ACTION wait:MS
# Prints a line per step; screenshots go to target/run/NN-<Activity>.png.
set -euo pipefail
props=()
steps=()
for a in "$@"; do  # paths are taken from the caller's directory
  case "$a" in
    -Dphotos=*) PHOTOS="${a#-Dphotos=}" ;;
    -D*) props+=("$a") ;;
    camera:*) steps+=("camera:$(realpath "${a#camera:}")") ;;
    *) steps+=("$a") ;;
  esac
done
[ -n "${PHOTOS:-}" ] && props+=("-Dphotos=$(realpath "$PHOTOS")")
cd "$(dirname "$0")"
# build when a source changed since the last build
stamp=target/run.stamp
if [ ! -f $stamp ] || [ -n "$(find src stubs pom.xml -newer $stamp -type f -print -quit)" ]; then
  mvn -q -B test-compile
  touch $stamp
fi
if [ ! -f target/run.cp ] || [ pom.xml -nt target/run.cp ]; then
  mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/run.cp
fi
# the JVM settings of surefire's argLine (pom.xml)
argline=$(sed -n 's:.*<argLine>\(.*\)</argLine>.*:\1:p' pom.xml | sed "s#\${project.basedir}#$PWD#g")
# shellcheck disable=SC2086
exec java $argline "${props[@]}" \
  -cp "target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/run.cp)" \
  com.um.stub.Start "${steps[@]}"
