#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the classpath and compiles the Android resources with aapt:
# R.java into target/generated-sources/r, the resource package into target/resources.ap_.
set -euo pipefail
T="$1"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aars"
unpack() { # $1 = folder of .aar files, $2 = classes folder
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$T/aars/$(basename "$a" .aar)"
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
    for j in "$d"/libs/*.jar; do if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  done
}
unpack "$T/aar-main" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"
args=(-S src/main/res)
pkgs=()
for a in "$T"/aar-main/*.aar; do
  d="$T/aars/$(basename "$a" .aar)"
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${args[@]}" -A src/main/assets \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
