#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes into the class output folder, and runs
# Debian's aapt over the app's resources and the AARs' to make R.java and the resource package.
# Usage: resources.sh AAR_DIR CLASSES_DIR GEN_DIR RESOURCE_APK FRAMEWORK_RES
set -euo pipefail
aar_dir=$1 classes=$2 gen=$3 apk=$4 framework=$5
res=() pkgs=com.fenvelin.library
mkdir -p "$classes" "$gen"
for aar in "$aar_dir"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J "$gen" -F "$apk" --extra-packages "$pkgs"
