#!/bin/bash
# Resources with Debian's aapt v1: the libraries' res made readable for it (fixres.py), R for app.fennetia.sdk and
# the resources apk, one small R per library package (its types extend the app's), and the test_config.properties
# that Robolectric reads. Usage: tools/genres.sh <build dir>
set -e
cd "$(dirname "$0")/.."
T=$(cd "$1" && pwd)
rm -rf "$T/gen" "$T/res" && mkdir -p "$T/gen" "$T/res"
python3 tools/fixres.py "$T/aar" "$T/libres" > /dev/null
dirs=""; for d in "$T"/libres/*; do dirs="$dirs -S $d"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $dirs \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen" -F "$T/res/resources.ap_"
R="$T/gen/app/fennetia/sdk/R.java"
sed -i 's/public static final class \([a-z]*\) {/public static class \1 {/' "$R"
# aapt v1 knows the framework up to API 29: lStar is an app attr in the same slot
sed -i 's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' "$R"
types=$(grep -o 'public static class [a-z]*' "$R" | awk '{print $4}')
for m in "$T"/aar/*/AndroidManifest.xml; do
  [ -d "$(dirname "$m")/res" ] || [ -f "$(dirname "$m")/R.txt" ] || continue
  p=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != app.fennetia.sdk ] || continue
  d="$T/gen/$(echo "$p" | tr . /)"; mkdir -p "$d"
  { echo "package $p;"; echo "public final class R {"; echo "  private R() {}"
    for t in $types; do echo "  public static class $t extends app.fennetia.sdk.R.$t {}"; done; echo "}"; } > "$d/R.java"
done
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=app.fennetia.sdk\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/res/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
