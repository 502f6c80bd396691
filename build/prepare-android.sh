# Run by Maven (generate-sources): installs aapt when missing, puts each AAR's classes into target/classes, links the app's and
# every library's resources with aapt (R.java for each package, resource apk) and tells Robolectric where they are.
set -euo pipefail
F=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $F ] || { apt-get update -qq && apt-get install -y -qq aapt android-framework-res; }
T=target; X=$T/aarx; M=$T/merged
rm -rf $X $M && mkdir -p $X $M/assets $T/classes $T/r $T/test-classes/com/android/tools
pkgs=(); res=()
for f in $T/aar/*.aar; do
  d=$X/$(basename $f .aar); unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  if [ -d $d/res ]; then
    # Debian's aapt (v1, API 29 framework) knows neither <id name=.../> nor android:lStar.
    find $d/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
      -e '/<attr name="android:lStar"\/>/d' -e 's/ android:lStar="[^"]*"//' {} +
    res+=(-S $d/res)
  fi
done
# Robolectric's manifest: the app's, plus ui-test-manifest's activity for createComposeRule().
sed 's#</application>#<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application>#' \
  src/main/AndroidManifest.xml > $M/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $M/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $F -A $M/assets -J $T/r -F $M/res.apk \
  --extra-packages $(IFS=:; echo "${pkgs[*]}")
cp -r src/main/res $M/res
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$M/AndroidManifest.xml
android_merged_resources=$PWD/$M/res
android_merged_assets=$PWD/$M/assets
android_resource_apk=$PWD/$M/res.apk
android_custom_package=com.example.flankeruav
EOF
