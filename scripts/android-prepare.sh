#!/usr/bin/env bash
# Does for the Maven build what the Android tools would: unpacks the AARs that Maven copied
# (classes onto the class path, res/ to aapt), compiles the app's resources with aapt into
# R.java files and a resource apk, tells Robolectric where they are, and puts the native
# libraries that the app loads on the tests' java.library.path.
# Usage: android-prepare.sh <build folder>   (run by the pom in generate-sources)
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$(mkdir -p "${1:-$root/target}" && cd "${1:-$root/target}" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || {
  echo "aapt and $framework are needed: apt-get install -y aapt android-framework-res" >&2; exit 1; }

gen=$out/generated-sources/r
mkdir -p "$out/aar" "$gen" "$out/classes" "$out/test-classes/com/android/tools" "$out/native"
resargs=()
packages=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/aar/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # Debian's aapt (v1) refuses three forms that newer AARs use: rewrite them.
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
      find "$dir/res" -path '*/values*/*.xml' -exec perl -pi -e \
        's/(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g; s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)/$1$2/g; s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g' {} +
    fi
    dest=$out/classes
    case "$name" in monitor|espresso-idling-resource) dest=$out/test-classes ;; esac  # Robolectric's own
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$dest" -x "META-INF/*" 2>/dev/null || true
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && resargs+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.recyclerview's R is in src/main/java, with its own numbers.
  [ -n "$pkg" ] && [ "$pkg" != androidx.recyclerview ] && packages+=("$pkg")
done
packages+=(com.epson.sd.common.util)

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
# stubs/res: stand-in settings of the Firebase and Facebook libraries (see README).
aapt package -f -m -J "$gen" -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -S "$root/stubs/res" "${resargs[@]}" \
  "${assets[@]}" --auto-add-overlay -I "$framework" -F "$out/app.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_custom_package=com.epson.mobilephone.creative
PROPS

# OpenCV: the app loads "opencv_java3"; the openpnp jar carries a Linux build for this machine.
case "$(uname -m)" in
  x86_64) ocv=nu/pattern/opencv/linux/x86_64/libopencv_java490.so ;;
  aarch64|arm64) ocv=nu/pattern/opencv/linux/ARMv8/libopencv_java490.so ;;
  *) ocv= ;;
esac
if [ -n "$ocv" ] && [ ! -f "$out/native/libopencv_java3.so" ]; then
  unzip -q -o -j "$out/opencv/opencv.jar" "$ocv" -d "$out/native"
  mv "$out/native/$(basename "$ocv")" "$out/native/libopencv_java3.so"
fi

# The maker's image library "epimage" (EPImageUtil's natives) is replaced by stubs/native/epimage.c.
javahome=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
if [ ! -f "$out/native/libepimage.so" ] || [ "$root/stubs/native/epimage.c" -nt "$out/native/libepimage.so" ]; then
  gcc -O2 -shared -fPIC -I"$javahome/include" -I"$javahome/include/linux" \
    -o "$out/native/libepimage.so" "$root/stubs/native/epimage.c" -ljpeg
fi

# The maker's photo correction library "apflib" (apflib's natives) is replaced by stubs/native/apflib.c.
if [ ! -f "$out/native/libapflib.so" ] || [ "$root/stubs/native/apflib.c" -nt "$out/native/libapflib.so" ]; then
  gcc -O2 -shared -fPIC -I"$javahome/include" -I"$javahome/include/linux" \
    -o "$out/native/libapflib.so" "$root/stubs/native/apflib.c" -ljpeg
fi
