#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (their classes into the class folders) and
# makes R and the resource package with aapt. Called by the pom in generate-sources.
set -e
base="$1"; target="$2"
aars="$target/aars"
fw=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of .aar files, $2: class folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$aars/x/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] || continue
            unzip -q -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
        done
    done
}

stamp="$aars/unpacked.stamp"
if [ ! -e "$stamp" ] || [ ! -d "$target/classes/android/support" ]; then
    unpack "$aars/main" "$target/classes"
    unpack "$aars/test" "$target/test-classes"
    touch "$stamp"
fi

res=() pkgs=()
for aar in "$aars"/main/*.aar; do
    dir="$aars/x/$(basename "$aar" .aar)"
    case "$(basename "$aar")" in androidx.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" -I "$fw" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/feedbacksdk.ap_"
