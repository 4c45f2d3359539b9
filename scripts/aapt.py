#!/usr/bin/env python3
"""The build's resource step (Maven runs it in generate-sources, after copying the AARs).

Unpacks the AndroidX and Material AARs from target/aar-files, makes their res readable to Debian's
aapt (API 29), and runs aapt over the app's res and theirs. It leaves:
  target/generated-sources/aapt  the R classes of the library packages (the app's own R.java is
                                 the one in src/main/java, so aapt's is dropped)
  target/classes                 the AARs' classes (test AARs' in target/test-classes)
  target/app.ap_                 the resource apk, with the compiled manifest
  target/test-classes/com/android/tools/test_config.properties, which points Robolectric at them.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
AARS = os.path.join(TARGET, "aars")
GEN = os.path.join(TARGET, "generated-sources", "aapt")
APK = os.path.join(TARGET, "app.ap_")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# AARs that only the tests need (Robolectric brings them).
TEST_AARS = {"monitor", "espresso-idling-resource"}


def unpack():
    shutil.rmtree(AARS, ignore_errors=True)
    for aar in sorted(glob.glob(os.path.join(TARGET, "aar-files", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        folder = os.path.join(AARS, name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
        classes = os.path.join(folder, "classes.jar")
        if os.path.exists(classes):
            out = "test-classes" if name in TEST_AARS else "classes"
            with zipfile.ZipFile(classes) as z:
                z.extractall(os.path.join(TARGET, out),
                             [n for n in z.namelist() if not n.startswith("META-INF/")])


def fix_res(res):
    """The textual fixes that let aapt of API 29 compile resources written for newer tools."""
    for folder in glob.glob(os.path.join(res, "*")):
        m = re.search(r"-v(\d+)(-|$)", os.path.basename(folder))
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(folder)
    files = glob.glob(os.path.join(res, "*", "*.xml"))
    texts = {f: open(f, encoding="utf-8").read() for f in files}
    macros = {}
    for text in texts.values():
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    for f, text in texts.items():
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        new = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], new)
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',
                     lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), new)
        new = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                     r'<item type="dimen" name="\1" format="fraction">\2</item>', new)
        new = re.sub(r'\s+android:lStar="[^"]*"', "", new)
        new = re.sub(r'(<declare-styleable name="ColorStateListItem">.*?)<attr name="android:lStar"\s*/>',
                     r'\1<attr name="android_lStar" format="float"/>', new, flags=re.S)
        if os.path.basename(os.path.dirname(f)).startswith("layout"):
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            with open(f, "w", encoding="utf-8") as out:
                out.write(new)


def package_of(folder):
    text = open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8").read()
    return re.search(r'package="([^"]+)"', text).group(1)


def main():
    unpack()
    res_args, packages = [], []
    for folder in sorted(glob.glob(os.path.join(AARS, "*"))):
        packages.append(package_of(folder))
        res = os.path.join(folder, "res")
        if os.path.isdir(res):
            fix_res(res)
            res_args += ["-S", res]
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    assets = os.path.join(TARGET, "assets")
    os.makedirs(assets, exist_ok=True)
    subprocess.run(["aapt", "package", "-f", "-m", "-J", GEN, "-M", MANIFEST,
                    "-S", os.path.join(BASE, "src", "main", "res")] + res_args +
                   ["--auto-add-overlay", "--extra-packages", ":".join(sorted(set(packages))),
                    "-I", FRAMEWORK, "-F", APK], check=True)
    os.remove(os.path.join(GEN, "com", "evdadex", "app", "R.java"))
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write(f"android_resource_apk={APK}\nandroid_merged_manifest={MANIFEST}\n"
                  f"android_merged_assets={assets}\nandroid_custom_package=com.evdadex.app\n")


if __name__ == "__main__":
    main()
