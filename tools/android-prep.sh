#!/usr/bin/env bash
# Called by maven-antrun-plugin in the initialize phase with $1 = target dir.
# Unzips each AAR once, merges its classes into target/classes (compile-scope AARs) or
# target/test-classes (test-only AARs).
set -euo pipefail
T="$1"
stamp="$T/aars/.done"
MANIFEST="$(dirname "$0")/../src/main/AndroidManifest.xml"
if [ -f "$stamp" ] && [ -z "$(find "$T/aar-files" "$MANIFEST" "$(dirname "$MANIFEST")/res" "$0" -newer "$stamp" | head -1)" ]; then
  exit 0
fi
rm -rf "$T/aars"; mkdir -p "$T/aars" "$T/classes" "$T/test-classes"
for f in "$T"/aar-files/all/*.aar; do
  n=$(basename "$f" .aar)
  d="$T/aars/$n"
  mkdir -p "$d"
  unzip -q -o "$f" -d "$d" -x 'jni/*' 'assets/*' 'META-INF/*' 'lint.jar' 2>/dev/null || true
  if [ -f "$T/aar-files/main/$n.aar" ]; then dest="$T/classes"; touch "$d/.main"; else dest="$T/test-classes"; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'META-INF/*.version' 'META-INF/*.SF' 'META-INF/*.RSA' || true
  done
done

# ---- resources: library R classes + a resource APK for Robolectric (binary resources mode) ----
# Debian's aapt is aapt1 (Android 10); AAR res is written for aapt2, so two rewrites are needed:
#   <id name="x"/>  ->  <item type="id" name="x"/>       (aapt1 has no <id> tag)
#   drop android:lStar (API 31) from styleables/styles: framework-res.apk is API 29
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
A="$T/aapt"
rm -rf "$A"; mkdir -p "$A/res" "$A/gen"
S=(-S "$(dirname "$MANIFEST")/res"); PKGS=()   # the app's own res/ first: it takes precedence
for d in "$T"/aars/*/; do
  d=${d%/}; n=$(basename "$d")
  [ -f "$d/.main" ] || continue
  if [ -d "$d/res" ]; then cp -r "$d/res" "$A/res/$n"; S+=(-S "$A/res/$n"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
find "$A/res" -path '*/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' \
  -e 's#<attr name="android:lStar"[[:space:]]*/>##g' \
  -e 's#<item name="android:lStar">[^<]*</item>##g' {} +
aapt package -f -m --non-constant-id --auto-add-overlay -M "$MANIFEST" "${S[@]}" -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$A/gen" -F "$A/resources.ap_"
# the app's own R.java is in src/ with fixed ids: drop aapt's copy
rm -f "$A/gen/com/torritec/assistant/R.java"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$A/resources.ap_
android_merged_manifest=$(cd "$(dirname "$MANIFEST")" && pwd)/AndroidManifest.xml
android_custom_package=com.torritec.assistant
PROPS
touch "$stamp"
