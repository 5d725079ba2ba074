#!/usr/bin/env bash
# Unzips the AARs (classes onto the class paths, res linked with ours) and runs aapt:
# R.java for the app and every library with resources, and target/resources.ap_ for Robolectric
# (its assets: src/main/assets and PDF.js, unpacked by the build into target/pdfjs-assets).
set -euo pipefail
target=$1; framework=$2
gen=$target/generated-sources/r; unpacked=$target/aar
rm -rf "$gen" "$unpacked"; mkdir -p "$gen" "$unpacked" "$target/classes" "$target/test-classes"
res=(); packages=()
for aar in "$target"/aars/test/*.aar; do
  name=$(basename "$aar" .aar); dir=$unpacked/$name
  unzip -qo "$aar" -d "$dir"
  out=$target/test-classes; [ -f "$target/aars/main/$name.aar" ] && out=$target/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -A "$target/pdfjs-assets" -I "$framework" -J "$gen" ${extra:+--extra-packages "$extra"} -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_custom_package=com.ralderen.picture\n' "$target/resources.ap_" \
  > "$target/test-classes/com/android/tools/test_config.properties"
