#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars, puts their classes on the
# class path (target/classes) and makes R for the app and every library with Debian's aapt.
# Called by the pom (antrun, generate-sources) from the project's root.
set -euo pipefail
root=$(pwd)
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
cd target/aars
for f in *.aar; do
  d=${f%.aar}
  [ -d "$d" ] || (mkdir "$d" && cd "$d" && jar xf "../$f")
done
mkdir -p "$root/target/classes" "$root/target/generated-sources/r"
if [ ! -f "$root/target/classes/.aars-unpacked" ]; then
  for j in */classes.jar */libs/*.jar; do
    [ -f "$j" ] && (cd "$root/target/classes" && jar xf "$root/target/aars/$j")
  done
  rm -f "$root"/target/classes/META-INF/*.SF "$root"/target/classes/META-INF/*.RSA
  touch "$root/target/classes/.aars-unpacked"
fi
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | sort -u | paste -sd:)
res=()
for d in */res; do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -A "$root/src/main/assets" -I "$framework" -J "$root/target/generated-sources/r" \
  -F "$root/target/resources.ap_" --extra-packages "$packages"
