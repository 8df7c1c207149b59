#!/usr/bin/env bash
# Android resource step for a plain-Maven build (run by exec-maven-plugin in generate-sources).
#  - maven-dependency-plugin copied the AARs to target/aar-files (+ target/aar-test-files); unzipped here to target/aar/<artifact>-<version>/
#  - copies each AAR's classes.jar + libs/*.jar contents into target/classes (test AARs: target/test-classes)
#  - runs aapt (v1) over app res + every library res (overlays), generating R.java for the app
#    package and for every library package (--extra-packages), plus target/resources.ap_
#  - writes target/robolectric-config/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=${1:?basedir}; TARGET=${2:?target dir}; FRAMEWORK=${3:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=com.evlerix.snapfilterandroid
MANIFEST=$BASE/src/main/AndroidManifest.xml

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

extract_jar() { # jar dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    # rc 1 = warnings only (e.g. an empty classes.jar), 11 = nothing matched the META-INF exclusion
    unzip -qqo "$1" -x 'META-INF/*' -d "$2" || { rc=$?; [ $rc -eq 1 ] || [ $rc -eq 11 ] || return $rc; }
  else
    (cd "$2" && jar xf "$1" && rm -rf META-INF)
  fi
}

# 0. unzip the AARs copied by maven-dependency-plugin (it has no 'aar' unarchiver)
unzip_any() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
for kind in aar aar-test; do
  rm -rf "$TARGET/$kind"; mkdir -p "$TARGET/$kind"
  [ -d "$TARGET/$kind-files" ] || continue
  for f in "$TARGET/$kind-files"/*.aar; do
    [ -f "$f" ] || continue
    # aar-test-files holds every AAR; keep only the test-only ones
    [ "$kind" = aar-test ] && [ -f "$TARGET/aar-files/$(basename "$f")" ] && continue
    unzip_any "$f" "$TARGET/$kind/$(basename "$f" .aar)"
  done
done

# 0a. drop library resource dirs qualified for API > 29 (-v30 ... -v99): they reference android:
#     resources/attrs the API-29 framework-res.apk lacks (e.g. @android:color/system_neutral1_1000)
find "$TARGET"/aar/*/res -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} + 2>/dev/null || true
# 0b. make AAPT2-era library values/*.xml digestible for aapt v1:
#   <id name="x"/>                 -> <item type="id" name="x"/>
#   <attr format="f" name="android:y"/> inside declare-styleable -> <attr name="android:y"/>
#   <dimen name="x">30%</dimen>    -> <item name="x" type="dimen" format="fraction">30%</item> (material >= 1.6)
for f in "$TARGET"/aar/*/res/values*/*.xml; do
  [ -f "$f" ] || continue
  perl -0pi -e 's{<id(\s+name="[^"]*")\s*/>}{<item type="id"$1/>}g; s{<id(\s+name="[^"]*")\s*>\s*</id>}{<item type="id"$1/>}g; s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)}{$1$2}g; s{(<attr\b[^>]*name="android:[^"]*")\s+format="[^"]*"}{$1}g; s{<dimen name="([^"]*)">([0-9.]+%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g' "$f"
done
#   forward references "@id/x" in layouts (aapt2 accepts them, aapt v1 does not) -> "@+id/x"
for f in "$TARGET"/aar/*/res/layout*/*.xml "$TARGET"/aar/*/res/xml*/*.xml; do
  [ -f "$f" ] && perl -pi -e 's{"\@id/}{"\@+id/}g' "$f"
done

# 1. library classes
for pair in "aar:classes" "aar-test:test-classes"; do
  src=$TARGET/${pair%%:*}; dest=$TARGET/${pair##*:}
  [ -d "$src" ] || continue
  for d in "$src"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && extract_jar "$j" "$dest"
    done
  done
done

# 2. resources: app first (highest priority), then libraries
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
ASSETS=$TARGET/merged-assets
rm -rf "$ASSETS"; mkdir -p "$ASSETS"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
for d in "$TARGET"/aar/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then RES_ARGS+=(-S "${d}res"); fi
  if [ -d "${d}assets" ]; then cp -rn "${d}assets/." "$ASSETS/"; fi
  if [ -f "${d}AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && PKGS+=("$p")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

GEN=$TARGET/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}" -A "$ASSETS" \
  -J "$GEN" -F "$TARGET/resources.ap_" --extra-packages "$EXTRA"

# 3. Robolectric config (binary resources mode)
CFG=$TARGET/robolectric-config/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "aapt: $(( ${#RES_ARGS[@]} / 2 )) res dirs, extra packages: $EXTRA"
