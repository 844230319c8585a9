#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (and target/aar-test), puts their classes on the
# class paths, and runs Debian's aapt over src/main/res and every AAR's res/ to make the R classes
# (target/generated-sources/r) and the binary resources that Robolectric loads (target/resources.ap_).
# Usage: scripts/build-res.sh <framework-res.apk>
set -eu
FW=$1
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r

unpack() { # unpack <aar> <classes dir>
    d=${1%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*'
    for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; done
    # Debian's aapt does not know the <id> tag of newer AARs.
    [ -f "$d/res/values/values.xml" ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$d/res/values/values.xml"
    return 0
}

RES="-S src/main/res"
PKGS=""
for aar in $T/aar/*.aar; do
    unpack "$aar" $T/classes
    d=${aar%.aar}
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && PKGS="$PKGS:$p"
done
for aar in $T/aar-test/*.aar; do
    [ -f "$T/aar/$(basename "$aar")" ] && continue
    unpack "$aar" $T/test-classes
done

# R for the application id, for the other packages whose code reads R, and for every library package.
PKGS="com.hihonor.hivoice:com.android.soundrecorder:com.hihonor.uikit.hnswipelayout.widget$PKGS"
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" $RES $ASSETS \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PKGS"
