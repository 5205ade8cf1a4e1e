#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unzips each AAR's classes into target/classes, and links
# the app's resources with theirs into R classes and the resource apk that Robolectric reads, with
# the test assets.
set -e
out=target/aar
rm -rf $out && mkdir -p $out/java target/classes
res=() pkgs=()
for aar in "$@"; do
    dir=$out/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -m -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/test/assets -I /usr/share/android-framework-res/framework-res.apk \
    ${extra:+--extra-packages $extra} -J $out/java -F $out/resources.apk
javac -nowarn -d target/classes $(find $out/java -name '*.java')
