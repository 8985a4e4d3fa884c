#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars, puts their classes on the
# class path (target/classes) and makes R for the app and every library with Debian's aapt.
# Called by the pom (antrun, generate-sources) from the project's root, with the build folder.
set -euo pipefail
root=$(pwd)
build=${1:-target}
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
cd "$build/aars"
for f in *.aar; do
  d=${f%.aar}
  [ -d "$d" ] || (mkdir "$d" && cd "$d" && jar xf "../$f")
done
mkdir -p "$build/classes" "$build/generated-sources/r"
if [ ! -f "$build/classes/.aars-unpacked" ]; then
  for j in */classes.jar */libs/*.jar; do
    [ -f "$j" ] && (cd "$build/classes" && jar xf "$build/aars/$j")
  done
  rm -f "$build"/classes/META-INF/*.SF "$build"/classes/META-INF/*.RSA
  touch "$build/classes/.aars-unpacked"
fi
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | sort -u | paste -sd:)
res=()
for d in */res; do res+=(-S "$d"); done
[ -d "$root/src/main/assets" ] && res+=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -I "$framework" -J "$build/generated-sources/r" \
  -F "$build/resources.ap_" --extra-packages "$packages"
