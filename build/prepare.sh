#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path, makes R and the resource
# APK with Debian's aapt, and readies the kotlin-android-extensions compiler plugin.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-x

res_args=()
packages=()
for aar in $T/aars/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $T/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] && continue
    unzip -q -o -p "$aar" classes.jar > $T/aar-x/test.jar
    unzip -q -o $T/aar-x/test.jar -d $T/test-classes -x 'META-INF/*'
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -I $FRAMEWORK -J $T/generated-sources/r -F $T/app.ap_ -A src/main/assets
# The first commit holds com/welrotix/dtxzy/Manifest.java itself.
rm -f $T/generated-sources/r/com/welrotix/dtxzy/Manifest.java

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.welrotix.dtxzy
CONF

kae=$T/tools/kotlin-android-extensions-remapped.jar
if [ ! -f $kae ]; then
    java -cp $T/tools/asm.jar:$T/tools/asm-commons.jar build/Remap.java $T/tools/kotlin-android-extensions.jar $kae
fi
