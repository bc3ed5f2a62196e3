#!/usr/bin/env bash
# Run by the pom (generate-sources). Unzips the AARs that maven-dependency-plugin copied to target/aars,
# gathers their classes in target/aar-classes, and has Debian's aapt make R for the app and for every AAR
# package, and the resource package that Robolectric reads (target/torridor.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/aar-classes" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/aar-classes" "$t/generated-sources/r"
res=()
packages=()
for f in "$t"/aars/*.aar; do
    d="$t/aar/$(basename "$f" .aar)"
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/aar-classes" -x 'META-INF/*'
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
# Two forms that aapt 1 rejects, rewritten in the unzipped copies only
sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' "$t"/aar/lifecycle-runtime-*/res/values/values.xml
sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' "$t"/aar/core-1.9.0/res/values/values.xml
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$t/torridor.ap_"
