#!/bin/bash
# Maven generate-sources step (exec-maven-plugin), after maven-dependency-plugin copied every AAR to $T/aars/:
#  1. unzips each AAR and its classes.jar (+ libs/*.jar) into $T/classes, which is on every class path Maven builds
#  2. aapt-packages the app's res + every AAR's res into $T/resources.ap_ (Robolectric's android_resource_apk)
#  3. writes R.java for the app package and every AAR package, compiles them into $T/classes
set -euo pipefail
B=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk   # apt-get install aapt android-framework-res (API 29)
MANIFEST=$B/src/main/AndroidManifest.xml
AAR=$T/aar; RSRC=$T/r-src
rm -rf "$AAR" "$RSRC"; mkdir -p "$AAR" "$RSRC" "$T/classes"
for a in "$T"/aars/*.aar; do
  d=$AAR/$(basename "$a" .aar); mkdir -p "$d"
  unzip -q -o "$a" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
done
# aapt2-only syntax that Debian's aapt (v1) rejects, and android:lStar (API 31) that the API-29 framework lacks
find "$AAR" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e '/<attr name="android:lStar"\/>/d' {} +
APP_PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
RES=(-S "$B/src/main/res"); PKGS=()
for d in "$AAR"/*/; do
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
  PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v -x -e '' -e "$APP_PKG" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -I "$FW" -M "$MANIFEST" "${RES[@]}" \
  --extra-packages "$EXTRA" -J "$RSRC" -F "$T/resources.ap_"
# core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar (deleted above): alias it
sed -i 's/^\(.*int ColorStateListItem_\)lStar\( = [0-9]*;\)$/&\n\1android_lStar\2/' "$RSRC/androidx/core/R.java"
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$RSRC" -name R.java)
