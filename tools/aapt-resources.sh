#!/bin/bash
# Usage: aapt-resources.sh <unpacked-aars-dir> <module-basedir> <build-dir> [own-R-packages a:b:c]
# Generates R.java (app + every AAR package + the packages whose R the code names) and a binary
# resources apk with Debian's aapt (v1), and writes com/android/tools/test_config.properties for
# Robolectric (binary resources mode). Res dirs: src/main/res, stubs/res (if any), each AAR's res.
# Packages whose R the first commit ships as source (with fixed ids) get no generated R.
set -euo pipefail
AARS=$(realpath "$1"); BASE=$(realpath "$2"); BUILD=$(realpath -m "$3"); OWN=${4:-}
SHIPPED_R='^(com\.google\.android\.play\.corecommon|bratania\.android\.tfp|bratania\.android\.wls)$'
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$BUILD/generated-sources/aapt
TESTRES=$BUILD/generated-test-resources/aapt
rm -rf "$GEN" "$TESTRES"; mkdir -p "$GEN" "$TESTRES/com/android/tools" "$BUILD/aapt"

res_args=(); asset_args=(); pkgs=()
for r in "$BASE/src/main/res" "$BASE/stubs/res"; do [ -d "$r" ] && res_args+=(-S "$r"); done
[ -n "$OWN" ] && pkgs+=(${OWN//:/ })
[ -d "$BASE/src/main/assets" ] && asset_args+=(-A "$BASE/src/main/assets")
for d in $(ls -d "$AARS"/*/ | sort); do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then asset_args+=(-A "$d/assets"); fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # R class only for libraries that have resources (AGP always ships R.txt; empty = no resources)
  if [ -n "$pkg" ] && { [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; }; then pkgs+=("$pkg"); fi
done
# aapt v1 cannot resolve forward references (@id/x used before @+id/x in the same file);
# declare every @+id of app + libraries up front in a generated values file.
IDS=$BUILD/aapt/ids-res
rm -rf "$IDS"; mkdir -p "$IDS/values"
{ echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$BASE/src/main/res" "$BASE/stubs/res" "$AARS"/*/res --include='*.xml' 2>/dev/null || true; } \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS/values/ids.xml"
res_args+=(-S "$IDS")
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vE "$SHIPPED_R" | sort -u | paste -sd: -)

APK=$BUILD/aapt/resources.apk
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} \
  -J "$GEN" --extra-packages "$extra" \
  -F "$APK"
set +x
# The first commit ships the Manifest class that aapt writes for the manifest's <permission>s.
find "$GEN" -name Manifest.java | while read -r m; do
  if [ -f "$BASE/src/main/java/${m#"$GEN"/}" ]; then rm "$m"; fi; done
cat > "$TESTRES/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
PROPS
