#!/usr/bin/env bash
# Called by Maven (generate-sources) with the build directory and framework-res.apk.
# Maven puts no AAR on a class path: each AAR that dependency:copy left in target/aar
# (target/aar-test for tests) is unpacked, and its classes.jar taken out into the class output. Debian's aapt then
# compiles src/main/res with every library's res/ into target/resources.ap_ and writes R for the
# app and for each library package, and Robolectric is told where those resources are.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
res=()
packages=()
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for file in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
    aar=${file%.aar}
    mkdir -p "$aar"
    (cd "$aar" && jar xf "$file")
    out="$target/classes"
    case "$aar" in */aar-test/*) out="$target/test-classes" ;; esac
    if [ -f "$aar/classes.jar" ]; then
        (cd "$out" && jar xf "$aar/classes.jar")
    fi
    if [ -d "$aar/res" ]; then
        res+=(-S "$aar/res")
    fi
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res[@]}" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.sylatix.sampleapp
PROPS
