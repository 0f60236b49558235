#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources), after maven-dependency-plugin copied the
# AARs to <aars>/main and <aars>/test. Usage: resources.sh <basedir> <target> <aars>
# - unpacks each AAR; its classes.jar goes into target/classes (main) or target/test-classes (test);
# - Debian's aapt merges the app's res/ with the main AARs' res/ and writes the R classes of the
#   app and of every AAR package (target/generated-sources/r) and the resource apk that
#   Robolectric reads (target/resources.ap_).
set -euo pipefail
base=$1
target=$2
aars=$3
res=()
packages=()
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$aars/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir"
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
        if [ "$scope" = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)")
        fi
    done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
