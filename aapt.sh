#!/bin/bash
# Compiles the app's and the libraries' resources with Debian's aapt (v1) and writes R for every package
# that has resources; unzips the AARs' classes into target/classes, which is on every class path.
set -e
T=target; rm -rf $T/libres $T/aar $T/generated-sources/r; mkdir -p $T/libres $T/generated-sources/r $T/classes
S=(); PK=(com.privorix.agent za com.rennezo.libcamera com.zendevan.android)
for f in $T/aar-files/*.aar; do d=$T/aar/$(basename $f .aar)/; mkdir -p $d; (cd $d && unzip -q -o ../../../$f)
  n=$(basename $d)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -q -o ../../$d/classes.jar)
  [ -d $d/res ] || continue
  cp -r $d/res $T/libres/$n
  # aapt2-only syntax that aapt v1 does not read
  find $T/libres/$n -name '*.xml' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g; s/<id name="/<item type="id" name="/g' {} +
  ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' $T/libres/$n | sort -u | sed -E 's|@\+id/(.*)|<item type="id" name="\1"/>|')
  [ -n "$ids" ] && { mkdir -p $T/libres/$n/values; printf '<resources>\n%s\n</resources>\n' "$ids" > $T/libres/$n/values/zz_ids.xml; }
  S+=(-S $T/libres/$n)
  PK+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages $(IFS=:; echo "${PK[*]}")
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.privorix.agent\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
