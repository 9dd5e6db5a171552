#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources): $1 the compile-scope AARs, $2 the test-scope ones.
# Puts each AAR's classes.jar and libs/*.jar on the class path (target/classes or target/test-classes)
# and has Debian's aapt make R for the app and for every AAR that has resources.
set -eu
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res=() packages=() i=0
unpack() { # aar, classes folder
  i=$((i + 1)); local d="$out/aar/$i"
  unzip -qo "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  if [ "$2" = "$out/classes" ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
}
for aar in $1; do unpack "$aar" "$out/classes"; done
for aar in $2; do [[ " $1 " == *" $aar "* ]] || unpack "$aar" "$out/test-classes"; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$out/generated-sources/r" -F "$out/resources.ap_"
# src/main/java/com/nortavo/news/Manifest.java is the app's: aapt's copies would clash with it
find "$out/generated-sources/r" -name Manifest.java -delete
