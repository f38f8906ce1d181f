#!/bin/bash
# Run by Maven at generate-sources, after the AARs are copied to target/aars: puts each AAR's
# classes on the class path (androidx.test's with the test classes), makes R and the resource
# table with aapt, and tells Robolectric where that table is.
set -e
target=$1
base=$(cd "$(dirname "$0")" && pwd)
gen="$target/generated-sources/r"
rm -rf "$target/aar" "$gen"
mkdir -p "$target/aar" "$gen" "$target/classes" "$target/assets" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  unzip -qo "$aar" -d "$dir"
  case "$name" in
    androidx.test.*) classes="$target/test-classes" ;;
    *) classes="$target/classes" ;;
  esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
  # ucrop's res needs appcompat; only its classes are used.
  case "$name" in com.yalantis.*) continue ;; esac
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  --custom-package com.tallavel.imageannotation \
  --extra-packages com.tallavel.tools:android.support.v7.recyclerview
# The committed Manifest.java stands for the one aapt writes into R's package (and the others).
find "$gen" -name Manifest.java -delete
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.tallavel.imageannotation
END
