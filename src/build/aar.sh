#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class path (target/classes), unpacks the apklibs of target/apklib, and makes R with Debian's
# aapt: the app's own R and each AAR's and apklib's.
# The app's assets go into the same resource APK. Also writes Robolectric's test_config.properties. Usage: aar.sh <target dir>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
unpacked=$target/aar-unpacked
gen=$target/generated-sources/r
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$target/classes" || [ $? -eq 11 ]
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# apklibs (maven-dependency-plugin copied them to target/apklib): a zip of source and res. The
# source goes to target/apklib-src, a source root of the build; the res goes to aapt, so the
# library's R is made too.
apksrc=$target/apklib-src
mkdir -p "$apksrc"
for apklib in "$target"/apklib/*.apklib; do
  [ -e "$apklib" ] || continue
  name=$(basename "$apklib" .apklib)
  dir=$target/apklib-unpacked/$name
  if [ ! -d "$dir" ] || [ "$apklib" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$apklib" -d "$dir"
  fi
  cp -r "$dir/src/." "$apksrc/"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# ViewPagerIndicator's IcsLinearLayout declares a private hasDividerBeforeChildAt, which the
# platform's LinearLayout (android-all, hidden members included) has as protected: javac refuses
# it. The app uses only CirclePageIndicator; the two indicators built on IcsLinearLayout stay out.
rm -f "$apksrc"/com/viewpagerindicator/{IcsLinearLayout,TabPageIndicator,IconPageIndicator}.java
extra=$(IFS=:; echo "${packages[*]}")
# the app's assets (pages under file:///android_asset/) go into the resource APK too
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
# and the assets cordova.sh made: Cordova's cordova.js at their root, for the app's pages, and the
# plugins' base (plugin/PluginWidgetBase.zip)
[ -d "$target/assets" ] && res_args+=(-A "$target/assets")
aapt package -f -m --auto-add-overlay -J "$gen" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} -F "$target/crm.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/crm.ap_
android_custom_package=net.quarora.crm
PROPS
