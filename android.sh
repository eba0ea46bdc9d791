#!/usr/bin/env bash
# Links the resources with aapt into R classes and the apk that Robolectric reads.
set -e
t=target
rm -rf $t/aar; mkdir -p $t/aar $t/classes $t/generated-sources/r
res=(); pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*' 2>/dev/null || true
  [ -d $d/res ] && res+=(-S $d/res) && sed -i 's%<id name="\([^"]*\)"\s*/>%<item type="id" name="\1"/>%g' $d/res/values/values.xml 2>/dev/null || true
  if [ -s $d/R.txt ]; then pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages $(IFS=:; echo "${pkgs[*]}") -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=se.renvoria.oltoppen\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
