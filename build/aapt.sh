#!/bin/bash
# Puts the AARs that copy-dependencies left in target/aar-main and target/aar-test on the class
# paths, and makes R (for the app and every AAR's package) and the resource APK with aapt.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/assets
mkdir -p $T/aar-x $T/assets $T/classes $T/test-classes $T/generated-sources/r
res=(); pkgs=()
for aar in $T/aar-main/*.aar $T/aar-test/*.aar; do
  name=$(basename "$aar" .aar)
  out=$T/classes
  if [[ $aar == $T/aar-test/* ]]; then
    [ -f $T/aar-main/$name.aar ] && continue
    out=$T/test-classes
  fi
  d=$T/aar-x/$name
  unzip -qo "$aar" -d $d
  for jar in $d/classes.jar $d/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out
  done
  [ $out = $T/classes ] || continue
  [ -d $d/res ] && res+=(-S $d/res)
  [ -d $d/assets ] && cp -r $d/assets/. $T/assets/
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A $T/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
