#!/usr/bin/env bash
# Android's part of the Maven build (run by exec-maven-plugin at generate-sources):
#  1. unpacks every AAR's classes (classes.jar, libs/*.jar) into target/classes (test AARs into
#     target/test-classes), since Maven puts no AAR on a class path;
#  2. makes tv.dalneno.R (and the AARs' R classes) with Debian's aapt from src/main/res and the
#     AARs' res, against framework-res.apk, into target/generated-sources/aapt and target/resources.ap_;
#  3. writes com/android/tools/test_config.properties, where Robolectric finds the binary resources.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do
    command -v $tool >/dev/null || { echo "android.sh: $tool is missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android.sh: $framework is missing (apt-get install android-framework-res)" >&2; exit 1; }

work=$target/aar-unpacked
stamp=$target/aar-unpacked.stamp
mkdir -p "$target/classes" "$target/test-classes" "$work"

unpack() { # $1: AAR folder, $2: classes folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$work/$name
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
        done
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

# aapt v1 reads neither aapt2's <id name="..."/> shorthand nor android:lStar (API 31, newer than
# Debian's framework-res): rewrite the one, declare the other in a tiny extra package.
res_args=()
packages=()
for aar in "$target"/aars/main/*.aar; do
    [ -e "$aar" ] || continue
    dir=$work/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        if [ ! -f "$dir/.rewritten" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -print0 |
                xargs -0 -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
            touch "$dir/.rewritten"
        fi
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

lstar=$target/lstar
if [ ! -f "$lstar/lstar.apk" ]; then
    mkdir -p "$lstar/res/values"
    cat > "$lstar/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android" />
EOF
    cat > "$lstar/res/values/attrs.xml" <<'EOF'
<resources>
    <attr name="lStar" format="float" />
    <public type="attr" name="lStar" id="0x01010647" />
</resources>
EOF
    aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -I "$framework" -F "$lstar/lstar.apk"
fi

gen=$target/generated-sources/aapt
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -I "$framework" -I "$lstar/lstar.apk" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -J "$gen" --extra-packages "$extra" \
    -F "$target/resources.ap_" 2>&1 | { grep -v 'ResourceType W' || true; }
[ "${PIPESTATUS[0]}" = 0 ] || { echo "android.sh: aapt failed" >&2; exit 1; }

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=tv.dalneno
EOF
