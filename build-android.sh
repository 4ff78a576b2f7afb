#!/usr/bin/env bash
# The Android part of the build, run by Maven (generate-sources): opens the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class path,
# compiles and links every resource with aapt2 into R classes and a resource APK that
# Robolectric loads, and builds the photo-filter stand-in's native library with gcc.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/res $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/native

packages=() libzips=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d $T/classes; fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f $T/res/$name.zip ] || aapt2 compile --dir "$dir/res" -o $T/res/$name.zip
        libzips+=(-R $T/res/$name.zip)
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done

rm -f $T/res/app.zip
aapt2 compile --dir src/main/res -o $T/res/app.zip
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" "${libzips[@]}" $T/res/app.zip \
    --java $T/generated-sources/r -o $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=vn.renvinex.galleryapp
PROPS

JDK=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
gcc -O2 -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" \
    -o $T/native/libNativeImageProcessor.so stubs/native/NativeImageProcessor.c
