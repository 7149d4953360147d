#!/usr/bin/env bash
# Runs inside the Maven build (generate-sources): puts the AARs' classes on the class path,
# compiles the resources with aapt into R and target/resources.ap_, builds the native stand-in
# library and points Robolectric at the manifest and the resource apk.
set -euo pipefail
base="$1"
target="$2"
framework=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null; then
    echo "aapt is missing: apt-get install -y aapt android-framework-res" >&2
    exit 1
fi
if [ ! -f "$framework" ]; then
    echo "$framework is missing: apt-get install -y android-framework-res" >&2
    exit 1
fi

mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/r" "$target/native" \
    "$target/test-classes/com/android/tools"

res_args=()
packages="tokyo.eventos.livemap"
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
done
rm -rf "$target/classes/META-INF"

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

# The decoder's native library: a stand-in that System.loadLibrary("enwkit") can load.
gcc -shared -fPIC -o "$target/native/libenwkit.so" "$base/stubs/native/enwkit.c"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS
