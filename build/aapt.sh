#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res to aapt) and runs Debian's aapt,
# which makes R for the app, the widget library and each AAR, and the resource table Robolectric reads.
# Usage: aapt.sh <build directory> <framework-res.apk>
set -euo pipefail
out="$1"; framework="$2"; base="$(pwd)"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aars"

unpack() { # <aar folder> <classes folder>
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$out/aars/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir"; mkdir -p "$dir"
            (cd "$dir" && jar xf "$aar")
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && (cd "$2" && jar xf "$jar")
        done
        echo "$dir"
    done
}
aars=$(unpack "$out/aar-files" "$out/classes")
mkdir -p "$out/test-aar-classes"; unpack "$out/test-aar-files" "$out/test-aar-classes" > /dev/null

res=(-S src/main/res); packages=com.zalvabex.uielements
for dir in $aars; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$framework" \
    "${res[@]}" "${assets[@]}" --extra-packages "$packages" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.Ilock.Ios10.Iphonelockscreen
PROPS
