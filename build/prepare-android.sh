#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that Maven copied to target/aar (their
# classes.jar into target/classes, or target/test-classes for test-only ones), makes the R classes
# of the app and of every AAR with Debian's aapt, and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # aar-folder classes-folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
  done
  rm -rf "$2/META-INF"
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

res_args=() packages=vn.com.quadeno.zalogame:com.ralravel.zalo.zalosdk.resource
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
  packages="$packages:$pkg"
done

aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M AndroidManifest.xml -S res "${res_args[@]}" -A assets -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The app's own Manifest class is checked in.
find "$target/generated-sources/r" -name Manifest.java -delete

# The servers' stand-in (stubs/server) serves HTTPS with this self-signed certificate; the tests
# trust it through javax.net.ssl.trustStore.
if [ ! -f "$target/standin-trust.jks" ]; then
  hosts=$(grep -v '^#' stubs/hosts | tr -s ' ' '\n' | grep '[a-z]' | sed 's/^/dns:/' | paste -sd, -)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "SAN=$hosts" -storetype JKS -keystore "$target/standin.jks" -storepass changeit -keypass changeit
  keytool -exportcert -alias standin -keystore "$target/standin.jks" -storepass changeit -file "$target/standin.cer"
  keytool -importcert -noprompt -alias standin -file "$target/standin.cer" -storetype JKS \
    -keystore "$target/standin-trust.jks" -storepass changeit
fi

top=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/AndroidManifest.xml
android_merged_assets=$top/assets
android_resource_apk=$top/$target/resources.ap_
android_custom_package=com.quadeno.game.chienbinhgio
PROPS
