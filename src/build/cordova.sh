#!/usr/bin/env bash
# Fetches Apache Cordova's Android framework from the npm registry (package cordova-android) and
# unpacks it into <target dir>/cordova-android; the build compiles its framework/src as a source
# root. Its res is not needed: the framework reads only the app's res/xml/config.xml. Its
# cordova.js, which the app's and the plugins' pages load, goes into the assets (<target dir>/assets):
# at their root, and in plugin/PluginWidgetBase.zip, the base that the app unpacks under its
# plugin folder.
# Usage: cordova.sh <target dir> <version>
set -euo pipefail
target=$1
version=$2
dir=$target/cordova-android
if [ ! -f "$dir/package/framework/src/org/apache/cordova/CordovaWebView.java" ] \
   || [ ! -f "$dir/cordova-android-$version.tgz" ]; then
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && npm pack --silent "cordova-android@$version" > /dev/null)
  tar xzf "$dir/cordova-android-$version.tgz" -C "$dir"
fi
mkdir -p "$target/assets/plugin"
cp "$dir/package/framework/assets/www/cordova.js" "$target/assets/"
jar --create --no-manifest --file "$target/assets/plugin/PluginWidgetBase.zip" \
  -C "$dir/package/framework/assets/www" cordova.js
