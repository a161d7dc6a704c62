#!/usr/bin/env bash
# Resolves android-deps.txt (group:artifact:version:type:scope, each without transitives), unpacks the
# classes onto the class paths, links the resources with aapt and writes Robolectric's test config.
set -euo pipefail
repo=$1; lib=target/android; gen=target/gen; fw=/usr/share/android-framework-res/framework-res.apk
if [ ! -f $lib/done ] || [ android-deps.txt -nt $lib/done ]; then
  rm -rf $lib target/classes target/test-classes; mkdir -p $lib/res target/classes target/test-classes
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
    while IFS=: read -r g a v t s; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < android-deps.txt
    echo '</dependencies></project>'; } > $lib/pom.xml
  mvn -B -q -f $lib/pom.xml dependency:copy-dependencies -DoutputDirectory=. -Dmaven.repo.local="$repo"
  : > $lib/packages
  while IFS=: read -r g a v t s; do
    f=$lib/$a-$v.$t; dest=target/classes; [ "$s" = test ] && dest=target/test-classes
    case "$t:$s" in
      *:plugin) mv "$f" $lib/$a.jar ;;
      jar:*) unzip -qo "$f" -d $dest ;;
      aar:*)
        rm -rf $lib/x; unzip -qo "$f" -d $lib/x
        for j in $lib/x/classes.jar $lib/x/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $dest; done
        if [ "$s" = main ] && [ -d $lib/x/res ]; then
          mv $lib/x/res $lib/res/$a
          [ -s $lib/x/R.txt ] && grep -o 'package="[^"]*"' $lib/x/AndroidManifest.xml | cut -d'"' -f2 >> $lib/packages
        fi ;;
    esac
  done < android-deps.txt
  find $lib/res -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"\/>/d' {} +
  touch $lib/done
fi
rm -rf $gen; mkdir -p $gen target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $(printf -- '-S %s ' $lib/res/*) \
  -I $fw -J $gen --extra-packages "$(sort -u $lib/packages | paste -sd:)" --output-text-symbols target -F target/app.ap_
rm $gen/ru/rentafen/app/R.java
awk '/final class [a-z]+ \{/{c=$5} /public static int/{sub(/;/, ""); print "int", c, $4, $6}' src/main/java/ru/rentafen/app/R.java |
  while read -r l; do grep -qx "$l" target/R.txt || { echo "R.java does not match the resources: $l"; exit 1; }; done
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$PWD/target/app.ap_" \
  "android_merged_assets=$PWD/src/main/assets" "android_custom_package=ru.rentafen.app" > target/test-classes/com/android/tools/test_config.properties
