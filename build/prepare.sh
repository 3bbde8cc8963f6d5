#!/usr/bin/env bash
# Build step that Maven runs in generate-sources: puts the AARs' classes on the class path (jetifying the
# support-library ones), makes R with aapt and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
framework=/usr/share/android-framework-res/framework-res.apk
java=${JAVA_HOME:+$JAVA_HOME/bin/}java
rm -rf $t/aar $t/aar-jetified $t/generated-sources/aapt
mkdir -p $t/aar $t/aar-jetified $t/classes $t/test-classes/com/android/tools $t/generated-sources/aapt

# Support-library AARs move to androidx.
support=$(ls $t/aars/main | grep -E '^(com\.timehop|com\.alibaba\.android\.vlayout|io\.github\.scwang90)' || true)
[ -s $t/jetifier.cp ] || mvn -B -q -f build/jetifier/pom.xml dependency:build-classpath -Dmdep.outputFile="$root/$t/jetifier.cp"
args=()
for a in $support; do args+=("$t/aars/main/$a" "$t/aar-jetified/$a"); done
"$java" -cp "$(cat $t/jetifier.cp)" build/Jetify.java "${args[@]}"

extra=com.dalvanix.upgrade
res=()
for f in $t/aars/all/*.aar; do
    name=$(basename "$f" .aar)
    src=$f
    [ -f "$t/aar-jetified/$name.aar" ] && src=$t/aar-jetified/$name.aar
    dir=$t/aar/$name
    unzip -q -o "$src" -d "$dir"
    out=$t/classes
    [ -f "$t/aars/main/$name.aar" ] || out=$t/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$out" = "$t/classes" ]; then
        # framework-res is API 29: newer attributes and the id shorthand are rewritten for aapt.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' \
            -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ] && [ "$out" = "$t/classes" ]; then
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        extra="$extra:$pkg"
    fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" "${assets[@]}" --custom-package com.dalvanix.screen --extra-packages "$extra" \
    -J $t/generated-sources/aapt -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.dalvanix.screen
PROPS
