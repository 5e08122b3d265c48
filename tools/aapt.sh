#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to <build dir>/aars, puts their classes on the class path
# (<build dir>/classes), runs aapt over the app's and the AARs' resources to make R and <build dir>/resources.ap_,
# and builds the native stand-ins of stubs/native with the machine's gcc into <build dir>/native.
set -e
cd "$(dirname "$0")/.."
build=$(realpath -m "${1:-target}")
out=$build/aar-unpacked
mkdir -p "$out" "$build/classes" "$build/generated-sources/r" "$build/native"
res_args=()
packages=com.yf.lib:com.brinorix.map
for aar in "$build"/aars/*.aar; do
  dir="$out/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then
    (cd "$build/classes" && jar xf "$dir/classes.jar")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
rm -rf "$build/classes/META-INF"
aapt package -f -m --auto-add-overlay --custom-package com.yf.smart.lenovo --extra-packages "$packages" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$build/generated-sources/r" -F "$build/resources.ap_"
jni="$(dirname "$(dirname "$(readlink -f "$(which javac)")")")/include"
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$jni" -I"$jni/linux" -o "$build/native/lib$(basename "$c" .c).so" "$c"
done
