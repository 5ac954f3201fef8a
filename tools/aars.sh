#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of the Android libraries (.aar) on the class paths
# and runs Debian's aapt over the app's resources and the libraries' ones, which makes the R classes
# and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
unpacked=$target/aars/unpacked
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# unpack <aar> <class output dir>: unzips the aar, then its classes.jar and libs/*.jar into the output
unpack() {
    local aar=$1 out=$2 dir
    dir=$unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ -d "$dir/res" ] || return 0
    # Debian's aapt (aapt1) does not read three aapt2-era constructs: rewrite them.
    find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s/<id\s+name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/<id\s+name="([^"]+)"\s*>\s*<\/id>/<item type="id" name="$1"\/>/g;
        s/(<attr\s+name="android:[^"]*")\s+format="[^"]*"/$1/g;
        s/(<attr)\s+format="[^"]*"(\s+name="android:)/$1$2/g;'
    find "$dir/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
}

for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"; done

# The app's resources first, then each main library's; R for the app and for each library package
# that declares resources (androidx.cardview's R is committed with fixed ids and stays as it is).
res_args=(-S src/main/res)
packages=com.elrotro.eden.gdjanusclient
for aar in "$target"/aars/main/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && packages="$packages:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay --no-crunch \
    -M src/main/AndroidManifest.xml -I "$framework" -A src/main/assets \
    "${res_args[@]}" -J "$target/generated-sources/r" \
    --extra-packages "$packages" -F "$target/resources.ap_"
