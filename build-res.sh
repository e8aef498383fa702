#!/usr/bin/env bash
# Explodes the AndroidX AARs (their classes onto target/classes), makes R for the app and every
# library package with Debian's aapt, the resource APK, and the config Robolectric reads them from.
set -e
T=$PWD/target; X=$T/aar-x; G=$T/generated-sources/r; C=$T/test-classes/com/android/tools
rm -rf "$X" "$G"; mkdir -p "$X" "$G" "$T/classes" "$C"
res=(); pk=()
for f in "$T"/aars/*.aar; do
  d=$X/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ]; then
    # aapt v1 knows neither <id name=".."/> nor the API 31 attribute lStar
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"[[:space:]]*\/>/d' {} +
    res+=(-S "$d/res"); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" --auto-add-overlay --extra-packages "$(IFS=:; echo "${pk[*]}")" -J "$G" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.eldeza.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$C/test_config.properties"
