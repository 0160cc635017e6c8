#!/usr/bin/env bash
# The start: builds quietly with Maven, then runs the launcher's JVM in run/ itself, so that it reads this
# shell's standard input directly and ends when that input ends.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -pl mod -am compile dependency:build-classpath -DincludeScope=compile -Dmdep.outputFile=target/launcher.classpath >&2
mkdir -p run
cd run
exec java -cp "../mod/target/classes:$(cat ../mod/target/launcher.classpath)" net.minecraft.client.main.Main .
