#!/bin/bash
# Run by Maven at initialize (pom.xml), after the AARs are copied to target/aars.
# Unpacks each AAR's classes into target/classes, links the app's and the AARs' resources with
# Debian's aapt into target/res.apk, and compiles R and BuildConfig (APP_ID = $1) beside them.
set -euo pipefail
APP_ID=${1:-9}
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R is inlined into the app and its tests: compile them anew against this link.
rm -rf $T/aar $T/gen $T/classes/com/fenlelix $T/test-classes
mkdir -p $T/aar $T/gen/com/fenlelix/news $T/classes
RES=(-S src/main/res)
PACKAGES=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
    if [ -d "$d/res" ]; then
        # aapt v1 knows no <id> tag.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id /<item type="id" /g' {} +
        RES+=(-S "$d/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
# expandablerecyclerview was built for the support library: point it at androidx, as the
# Android build's jetifier would, rewriting each constant's length with it.
for c in $(find $T/classes/com/bignerdranch -name '*.class'); do
    perl -0777 -pi -e 's{\x01(..)((??{".{".unpack("n",$1)."}"}))(?(?{my $c=$2; $c!~m#[^\x20-\x7e]# && index($c,"android/support/")>=0})|(*FAIL))}{my $s=$2; $s=~s#android/support/v7/widget/#androidx/recyclerview/widget/#g; $s=~s#android/support/annotation/#androidx/annotation/#g; "\x01".pack("n",length $s).$s}gse' "$c"
done
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -I $FRAMEWORK \
    -J $T/gen --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -F $T/res.apk
cat > $T/gen/com/fenlelix/news/BuildConfig.java <<EOF
package com.fenlelix.news;

public final class BuildConfig {
    public static final int APP_ID = $APP_ID;
}
EOF
javac -nowarn -d $T/classes $(find $T/gen -name '*.java')
