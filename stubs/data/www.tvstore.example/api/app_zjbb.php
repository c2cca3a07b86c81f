{"toggle":1,"list":[
{"appid":101,"packname":"com.example.appone","title":"App One","icon":"http://img.tvstore.example/icon/1.png","dburl":"http://down.tvstore.example/apk/appone.apk","appcode":"2","appver":"1.1"},
{"appid":102,"packname":"com.example.apptwo","title":"App Two","icon":"http://img.tvstore.example/icon/2.png","dburl":"http://down.tvstore.example/apk/apptwo.apk","appcode":"3","appver":"1.2"},
{"appid":103,"packname":"com.example.appthree","title":"App Three","icon":"http://img.tvstore.example/icon/3.png","dburl":"http://down.tvstore.example/apk/appthree.apk","appcode":"1","appver":"1.0"},
{"appid":104,"packname":"com.example.appfour","title":"App Four","icon":"http://img.tvstore.example/icon/4.png","dburl":"http://down.tvstore.example/apk/appfour.apk","appcode":"5","appver":"2.0"}
]}
