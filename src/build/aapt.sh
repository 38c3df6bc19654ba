#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes beside the project's own classes, and
# makes R and the resource package with Debian's aapt; Robolectric finds them through
# com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/../.."
aars=$1 fwres=$2 gen=$3 target=$4 classes=$5 testaars=$6 testclasses=$7
unpack() {
  for a in "$1"/*.aar; do
    d="${a%.aar}"
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*'; fi
  done
}
mkdir -p "$classes" "$testclasses/com/android/tools" "$gen"
unpack "$aars" "$classes"
unpack "$testaars" "$testclasses"
res=() pkgs=()
for d in "$aars"/*/; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
manifest=$(pwd)/src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M "$manifest" -S src/main/res "${res[@]}" -I "$fwres" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F "$target/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ixletro.soyuzsim\n' \
  "$manifest" "$target/resources.ap_" > "$testclasses/com/android/tools/test_config.properties"
