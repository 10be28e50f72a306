#!/usr/bin/env bash
# Build step (run by exec-maven-plugin at generate-sources): unpacks the AARs that
# copy-dependencies put in target/aar, puts their classes on the compile path, and runs
# Debian's aapt over the app's and the libraries' resources to make R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
res_args=() pkgs=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    # aapt 1 refuses <id name="x"/>; it takes <item type="id" name="x"/>
    [ -d "$d/res" ] && grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' || true
  fi
  # Kotlin finds a library's top-level functions (viewModelScope, Koin's DSL) through its .kotlin_module
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true; }
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I $FW -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools $T/test-classes
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dh.camera.memorizing
android_merged_assets=$PWD/src/main/assets
P
