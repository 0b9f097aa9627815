#!/usr/bin/env bash
# Run by pom.xml: unpacks the AARs' classes and links their res/ with ours into R and an apk.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf x r && mkdir -p x r classes/com/android/tools
res=() pkgs=()
for aar in aar/*.aar; do
  d=x/$(basename "$aar")
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d classes
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" --auto-add-overlay \
  --non-constant-id --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -m -J r -F resources.ap_ \
  -I /usr/share/android-framework-res/framework-res.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/resources.ap_" \
  "$(cd ../src/main && pwd)/AndroidManifest.xml" > classes/com/android/tools/test_config.properties
