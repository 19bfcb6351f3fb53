#!/bin/bash
# Runs before the compilers (Maven's generate-sources phase):
# 1. unpacks each AAR that Maven copied to target/aar-files: its classes onto the class path
#    (target/classes), its res/ for aapt;
# 2. compiles src/main/AndroidManifest.xml and src/main/res with every library's res/ through
#    Debian's aapt: R.java for com.rallaro and each library package, and the resource APK that
#    Robolectric loads (named in com/android/tools/test_config.properties);
# 3. lays out the sources to compile: src/main/java less build/excluded-sources.txt, and the
#    stand-ins for outside code in stubs/, and the Java protoc generates from src/main/proto.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ ! -f $T/aar/.done ] || [ pom.xml -nt $T/aar/.done ] || [ build/prepare.sh -nt $T/aar/.done ]; then
  rm -rf $T/aar; mkdir -p $T/aar $T/classes
  for f in $T/aar-files/*.aar; do
    d=$T/aar/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' >/dev/null 2>&1 || true
    done
    # aapt knows the framework of API 29 and the resource syntax of its time: mend this copy
    [ -d "$d/res" ] && python3 - "$d/res" <<'PY'
import os, re, sys
root = sys.argv[1]
for e in os.listdir(root):
    if re.search(r"-v3[0-9](-|$)", e): os.system(f"rm -rf '{root}/{e}'")
files = [os.path.join(dp, f) for dp, _, fs in os.walk(root) for f in fs if f.endswith(".xml")]
macros = {}
for f in files:
    for n, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
        macros[n] = v
for f in files:
    s = t = open(f, encoding="utf-8").read()
    s = re.sub(r'\n[^\n]*android:lStar[^\n]*', "", s)
    s = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", s)
    s = re.sub(r"@macro/([A-Za-z0-9_]+)", lambda m: macros[m.group(1)], s)
    s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
    s = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
    if "/layout" in f: s = s.replace('"@id/', '"@+id/')
    s = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', s)
    if s != t: open(f, "w", encoding="utf-8").write(s)
PY
  done
  touch $T/aar/.done
fi

# sources
rm -rf $T/src; mkdir -p $T/src
(cd src/main/java && find . -type f | sed 's|^\./||' | sort | grep -vxF -f ../../../build/excluded-sources.txt | tar -cf - -T -) | tar -xf - -C $T/src
[ -d stubs ] && cp -r stubs/. $T/src/
# the protobuf messages (src/main/proto) as Java, with the protoc that Maven copied
if [ -d src/main/proto ]; then
  chmod +x $T/protoc/protoc
  $T/protoc/protoc -Isrc/main/proto --java_out=$T/src src/main/proto/*.proto
fi

# resources
GEN=$T/generated-sources/aapt; rm -rf $GEN; mkdir -p $GEN
RES=(-S src/main/res)
for d in $T/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
done
mkdir -p $T/aapt
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES[@]}" -I $FRAMEWORK \
  -J $GEN -F $T/resources.ap_ --output-text-symbols $T/aapt
# each library's R class, with just its own symbols (its R.txt) at their final values
LIBR=$T/aapt/lib-r; rm -rf $LIBR; mkdir -p $LIBR
python3 - $T/aapt/R.txt $LIBR $T/aar/*/ <<'PY'
import os, sys
final = {}
for line in open(sys.argv[1]):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    final[(typ, name)] = (kind, value)
for d in sys.argv[3:]:
    man, rtxt = os.path.join(d, "AndroidManifest.xml"), os.path.join(d, "R.txt")
    if not os.path.exists(rtxt) or not os.path.getsize(rtxt): continue
    pkg = open(man).read().split('package="', 1)[1].split('"', 1)[0]
    types, lstar = {}, []
    for line in open(rtxt):
        _, typ, name, _ = line.rstrip("\n").split(" ", 3)
        if (typ, name) in final: types.setdefault(typ, []).append((name,) + final[(typ, name)])
        elif name.endswith("_android_lStar"): lstar.append(name[:-len("_android_lStar")])
    # android:lStar (API 31) is unknown to aapt's framework: put it back into the library's
    # styleables at the place Android's own id (0x01010647) takes, so its code finds the index
    rows = types.get("styleable", [])
    for sty in lstar:
        for i, (name, kind, value) in enumerate(rows):
            if name != sty: continue
            ids = [int(x, 16) for x in value.strip("{} ").replace(",", " ").split()]
            at = sum(1 for x in ids if x < 0x01010647)
            ids.insert(at, 0x01010647)
            rows[i] = (name, kind, "{ " + ", ".join(hex(x) for x in ids) + " }")
            for j, (n, k, v) in enumerate(rows):
                if n.startswith(sty + "_") and k == "int" and int(v) >= at: rows[j] = (n, k, str(int(v) + 1))
            rows.append((sty + "_android_lStar", "int", str(at)))
    out = os.path.join(sys.argv[2], pkg.replace(".", "/")); os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "R.java"), "w") as f:
        f.write(f"package {pkg};\npublic final class R {{\n")
        for typ, rows in types.items():
            f.write(f"  public static final class {typ} {{\n")
            f.writelines(f"    public static {kind} {name} = {value};\n" for name, kind, value in rows)
            f.write("  }\n")
        f.write("}\n")
PY
find $LIBR -name R.java > $T/aapt/lib-r.txt
javac -nowarn -proc:none -d $T/classes @$T/aapt/lib-r.txt
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.rallaro
PROPS
