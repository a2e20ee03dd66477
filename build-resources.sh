#!/usr/bin/env bash
# Links src/main/res with aapt2 into target/resources.ap_, every id pinned to the value that the
# committed R.java gives it, and tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")"
pkg=com.garvivik.newsroom.android
out=target/res
mkdir -p "$out" target/test-classes/com/android/tools
# "public static final class style {" starts a type; "public static final int X = 0x7f..;" is an id.
# R.java writes a style's dots as underscores: they are turned back for aapt2.
awk -v pkg="$pkg" '
  /static final class/ { type = $5; next }
  type != "styleable" && /static final int .* = 0x7f/ {
    name = $5; sub(/;$/, "", $7)
    if (type == "style") gsub(/_/, ".", name)
    print pkg ":" type "/" name " = " $7
  }' src/main/java/com/garvivik/newsroom/android/R.java > "$out/stable-ids.txt"
rm -f "$out/compiled.zip"
aapt2 compile --dir src/main/res -o "$out/compiled.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --stable-ids "$out/stable-ids.txt" -o target/resources.ap_ "$out/compiled.zip"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=$pkg
PROPS
# Robolectric's androidx.test:monitor comes as an AAR, which Maven leaves off the class path: its
# classes.jar is unpacked into the folder that surefire adds (additionalClasspathElements).
rm -rf target/aar-classes && mkdir -p target/aar-classes
for aar in target/aars/*.aar; do
  [ -e "$aar" ] || continue
  (cd target/aar-classes && jar xf "../../$aar" classes.jar && jar xf classes.jar && rm classes.jar)
done
