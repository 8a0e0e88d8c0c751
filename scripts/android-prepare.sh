#!/usr/bin/env bash
# Maven puts no .aar on a classpath: this unpacks the AARs that Maven listed (target/aars-*.txt),
# puts their classes into target/classes (test-scope ones into target/test-classes), and runs
# Debian's aapt to make R for the app and its libraries and the resource package Robolectric loads.
set -euo pipefail
target=$1
root=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/tmp"
rm -rf "$target/aar"
main=$(tr ':' '\n' < "$target/aars-main.txt")
res=()
packages=()
for aar in $(tr ':' '\n' < "$target/aars-all.txt"); do
    dir=$target/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if grep -qxF "$aar" <<< "$main"; then out=$target/classes; else out=$target/test-classes; fi
    [ -f "$dir/classes.jar" ] && (cd "$out" && jar xf "$dir/classes.jar")
    [ "$out" = "$target/classes" ] || continue
    if [ -d "$dir/res" ]; then
        # aapt v1 rejects <id name="x"/>
        find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    ${extra:+--extra-packages "$extra"} -A "$root/src/main/assets" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/lovesms.ap_"
