#!/usr/bin/env bash
# Build step (called by pom.xml): unpacks every AAR that Maven copied, puts their classes on the class path,
# runs Debian's aapt over the app's res/ and the AARs' res/ to make R.java and a resource apk,
# and writes the test_config.properties that tells Robolectric where that apk is.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"
resdirs=() packages=()
for file in "$aars"/*.aar; do
    aar=${file%.aar}/
    [ "$file" -nt "$aar" ] && rm -rf "$aar" && unzip -q -o "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && { unzip -qq -o "$jar" '*.class' -d "$target/classes" || [ $? -eq 11 ]; }
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        resdirs+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${resdirs[@]}" -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.belrania.iebapp
PROPS
