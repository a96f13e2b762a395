# Run by Maven: unpacks the AARs into target/classes, patches their resources for Debian's aapt
# (API 29), makes R and target/resources.ap_ for the app and each library with an R.
set -e
cd target
rm -rf aars r && mkdir -p aars r classes
for a in aar/*.aar; do
  d=aars/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' -e 's/"@id\//"@+id\//g' {} +
  res="$res -S $d/res"
  [ -s "$d/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
  -J r -F resources.ap_ --extra-packages "${pkgs#:}"
javac -nowarn -d classes $(find r -name '*.java')
