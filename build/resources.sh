#!/usr/bin/env bash
# Unpacks the AAR libraries, merges their classes into target/classes, links all resources with aapt
# into R.java and an .ap_, and lays out the Kotlin sources that are built (those not excluded in pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; rm -rf $t/aar/x $t/generated-sources/r $t/kotlin-src; mkdir -p $t/aar/x $t/aar/classes $t/generated-sources/r $t/kotlin-src
res_args=(); pkgs=()
for a in $t/aar/*.aar; do
  n=$(basename "$a" .aar); mkdir -p $t/aar/x/$n; unzip -qo "$a" -d $t/aar/x/$n
  [ -f $t/aar/x/$n/classes.jar ] && (cd $t/aar/classes && unzip -qo ../x/$n/classes.jar -x 'META-INF/*' || [ $? -eq 11 ])
  if [ -d $t/aar/x/$n/res ] && [ -n "$(ls -A $t/aar/x/$n/res)" ]; then
    res_args+=(-S $t/aar/x/$n/res)
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar/x/$n/AndroidManifest.xml | head -1); pkgs+=("$p")
  fi
done
mkdir -p $t/classes && cp -r $t/aar/classes/. $t/classes/
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F $t/resources.ap_
# Kotlin files go to kotlin-maven-plugin unless pom.xml excludes them.
excluded=$(sed -n '/<excludes>/,/<\/excludes>/s/.*<exclude>\(.*\.kt\)<\/exclude>.*/\1/p' pom.xml)
for src in src/main/java stubs; do
  (cd $src && find . -name '*.kt') | while read -r f; do
    f=${f#./}; grep -qxF "$f" <<<"$excluded" && continue
    mkdir -p "$t/kotlin-src/$(dirname "$f")"; cp "$src/$f" "$t/kotlin-src/$f"
  done
done
# Robolectric reads the linked resources through this file on the test class path.
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.mitavik.mobile.bcr
EOP
